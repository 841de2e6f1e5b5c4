# Stand-in for the app's backend server: accident reports, their causes and their photos.
import base64
import datetime
import re

from frame import action, ok, err, DB, now, store_file, find

# Fields the app sends with REPORT_ACCIDENT / UPDATE_ACCIDENT that must carry a value.
REQUIRED = ('site_seq', 'reported_by', 'vehicle_seq', 'driver_name', 'driver_id', 'responsible_party',
            'accident_time', 'location', 'cause', 'third_party_name')
# Optional details: the app sends "-" when left blank.
OPTIONAL = ('remarks', 'acci_rep_to', 'emergency_team', 'any_injury', 'injury_serious', 'taken_hospital',
            'hospital_name', 'settlement_by_parties')
IMAGE_TYPES = ('ACCIDENT', 'FIR', 'SETTLEMENT')


def person_name(emp_id):
    rec = find(DB.get('users', []), emp_id=emp_id) or find(DB.get('employees', []), emp_id=emp_id)
    return ('%s %s' % (rec['first_name'], rec['last_name'])) if rec else ''


def accident_time(text):
    """'yyyy-MM-dd H:m:s' (hour/minute possibly unpadded) -> 'yyyy-MM-dd HH:mm:ss', or None."""
    m = re.match(r'^(\d{4})-(\d{1,2})-(\d{1,2}) (\d{1,2}):(\d{1,2}):(\d{1,2})$', (text or '').strip())
    if not m:
        return None
    try:
        return datetime.datetime(*[int(g) for g in m.groups()]).strftime('%Y-%m-%d %H:%M:%S')
    except ValueError:
        return None


def read_report(req):
    """The report fields of the request, or None when one is missing or invalid."""
    f = req.f
    rec = {}
    for key in REQUIRED:
        value = f.get(key, '')
        if value.strip() == '':
            return None
        rec[key] = value
    if rec['reported_by'] == 'NULL' or rec['responsible_party'] not in ('DRIVER', 'THIRD_PARTY'):
        return None
    if rec['responsible_party'] == 'THIRD_PARTY' and rec['third_party_name'] == 'NULL':
        return None
    vehicle = find(DB.get('vehicles', []), vehicle_seq=rec['vehicle_seq'])
    if vehicle is None or vehicle.get('school_seq') != rec['site_seq']:
        return None
    rec['accident_time'] = accident_time(rec['accident_time'])
    if rec['accident_time'] is None:
        return None
    for key in OPTIONAL:
        rec[key] = f.get(key, '').strip() or '-'
    return rec


@action('GET_ACCIDENT_CAUSES')
def get_accident_causes(req):
    return ok(list(DB['accident_causes']))


@action('GET_ACCIDENTS')
def get_accidents(req):
    site = req.f.get('site_seq', '')
    if not site or find(DB.get('sites', []), school_seq=site) is None:
        return err('MISSING_INPUT')
    rows = [a for a in DB['accidents'] if a['site_seq'] == site]
    if not rows:
        return err('NO_ACCIDENTS')
    rows.sort(key=lambda a: a['reporting_time'], reverse=True)
    data = []
    for a in rows:
        vehicle = find(DB.get('vehicles', []), vehicle_seq=a['vehicle_seq']) or {}
        data.append({
            'accident_seq': a['accident_seq'], 'registration_number': vehicle.get('registration_number', ''),
            'vehicle_seq': a['vehicle_seq'], 'driver_name': a['driver_name'], 'driver_id': a['driver_id'],
            'accident_time': a['accident_time'], 'reporting_time': a['reporting_time'],
            'reported_by_id': a['reported_by'], 'reported_by_name': person_name(a['reported_by']),
            'location': a['location'], 'latitude': a['latitude'], 'longitude': a['longitude'],
            'responsible_party': a['responsible_party'], 'remarks': a['remarks'],
            'third_party_name': a['third_party_name'], 'cause': a['cause'], 'acci_rep_to': a['acci_rep_to'],
            'emergency_team': a['emergency_team'], 'any_injury': a['any_injury'],
            'injury_serious': a['injury_serious'], 'taken_hospital': a['taken_hospital'],
            'hospital_name': a['hospital_name'], 'settlement_by_parties': a['settlement_by_parties']})
    return ok(data)


@action('GET_VEHICLE_DRIVER')
def get_vehicle_driver(req):
    vehicle = find(DB.get('vehicles', []), vehicle_seq=req.f.get('vehicle_seq', ''))
    if vehicle is None:
        return err('MISSING_INPUT')
    driver = find(DB.get('employees', []), emp_id=vehicle.get('driver_id') or '')
    if driver is None:
        return err('NO_DRIVER')
    return ok([{'employee_id': driver['emp_id'], 'first_name': driver['first_name'],
                'last_name': driver['last_name']}])


@action('REPORT_ACCIDENT')
def report_accident(req):
    rec = read_report(req)
    lat, lng = req.f.get('latitude', ''), req.f.get('longitude', '')
    try:
        float(lat), float(lng)
    except ValueError:
        rec = None
    if rec is None:
        return err('MISSING_INPUT')
    seq = str(max([int(a['accident_seq']) for a in DB['accidents']] + [5000]) + 1)
    rec.update({'accident_seq': seq, 'latitude': lat, 'longitude': lng,
                'reporting_time': now().strftime('%Y-%m-%d %H:%M:%S')})
    DB['accidents'].append(rec)
    return ok([{'accident_seq': seq}])


@action('UPDATE_ACCIDENT')
def update_accident(req):
    accident = find(DB.get('accidents', []), accident_seq=req.f.get('accident_seq', ''))
    rec = read_report(req)
    if accident is None or rec is None or rec['vehicle_seq'] != accident['vehicle_seq']:
        return err('MISSING_INPUT')
    accident.update(rec)
    return ok()


@action('UPLOAD_ACCIDENT_IMAGE')
def upload_accident_image(req):
    accident = find(DB.get('accidents', []), accident_seq=req.f.get('accident_seq', ''))
    image_type = req.f.get('image_type', '')
    upload = req.files.get('INPUT_FILE')
    if accident is None or image_type not in IMAGE_TYPES or upload is None or not upload[1]:
        return err('MISSING_INPUT')
    seq = str(max([int(i['image_seq']) for i in DB['accident_images']] + [7000]) + 1)
    DB['accident_images'].append({'image_seq': seq, 'accident_seq': accident['accident_seq'],
                                  'image_type': image_type, 'file_name': store_file(upload[0], upload[1])})
    return ok([{'image_seq': seq}])


@action('REMOVE_ACCIDENT_IMAGE')
def remove_accident_image(req):
    image = find(DB.get('accident_images', []), image_seq=req.f.get('image_seq', ''))
    if image is None:
        return err('MISSING_INPUT')
    DB['accident_images'].remove(image)
    return ok()


@action('GET_ACCIDENT_IMAGE_FILES')
def get_accident_image_files(req):
    accident = find(DB.get('accidents', []), accident_seq=req.f.get('accident_seq', ''))
    if accident is None:
        return err('MISSING_INPUT')
    images = [i for i in DB['accident_images'] if i['accident_seq'] == accident['accident_seq']]
    if not images:
        return err('NO_IMAGES')
    for image in images:
        # Seeded photos carry their bytes ("png", base64); they are stored on first request.
        if 'png' in image:
            image['file_name'] = store_file('accident_%s.png' % image['image_seq'], base64.b64decode(image.pop('png')))
    return ok([{'image_seq': i['image_seq'], 'image_type': i['image_type'], 'file_name': i['file_name']}
               for i in images])
